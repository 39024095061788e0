/*
 * Maps code strings to epub download URLs. Keys ending in "2", and "T3", point at nwt_ files; the
 * rest point at bi12_ files. getBibleURL looks up a code and can redirect the download to another
 * host set through a system property. The map is filled once per instance, in the constructor, and
 * nothing in the class changes it afterwards.
 */
package com.valdatro.JWBible;

import java.util.HashMap;
import java.util.Map;

public class BibleURL {
		/**
		 * The name of the system property that getBibleURL reads, not a host value itself.
		 */
		public static final String DOWNLOAD_HOST = "jwbible.downloadhost";

		/**
		 * Per-instance map, so each BibleURL builds its own copy of the table.
		 */
		Map<String, String> urlmap = new HashMap<String, String>();
		
		/**
		 * Keys are case-sensitive and exact; "e" and "E 2" have no entry.
		 */
		public BibleURL() {
			urlmap.put("S", "https://download-a.akamaihd.net/files/media_publication/28/bi12_S.epub");
			urlmap.put("S2", "https://download-a.akamaihd.net/files/media_publication/cd/nwt_S.epub");
			urlmap.put("T", "https://download-a.akamaihd.net/files/media_publication/43/bi12_T.epub");
			urlmap.put("T2", "https://download-a.akamaihd.net/files/media_publication/b5/nwt_T.epub");
			urlmap.put("T3", "https://download-a.akamaihd.net/files/media_publication/6c/nwt_TPO.epub");
			urlmap.put("E", "https://download-a.akamaihd.net/files/media_publication/b2/bi12_E.epub");
			urlmap.put("E2", "https://download-a.akamaihd.net/files/media_publication/7d/nwt_E.epub");
			urlmap.put("I", "https://download-a.akamaihd.net/files/media_publication/70/bi12_I.epub");
			urlmap.put("I2", "https://download-a.akamaihd.net/files/media_publication/f3/nwt_I.epub");
			urlmap.put("F", "https://download-a.akamaihd.net/files/media_publication/16/bi12_F.epub");
			urlmap.put("F2", "https://download-a.akamaihd.net/files/media_publication/ec/nwt_F.epub");
			urlmap.put("X", "https://download-a.akamaihd.net/files/media_publication/d6/bi12_X.epub");
			urlmap.put("X2", "https://download-a.akamaihd.net/files/media_publication/3d/nwt_X.epub");
			urlmap.put("N", "https://download-a.akamaihd.net/files/media_publication/42/bi12_N.epub");
			urlmap.put("N2", "https://download-a.akamaihd.net/files/media_publication/69/nwt_N.epub");
			urlmap.put("P", "https://download-a.akamaihd.net/files/media_publication/82/bi12_P.epub");
			urlmap.put("P2", "https://download-a.akamaihd.net/files/media_publication/1d/nwt_P.epub");
			urlmap.put("KO", "https://download-a.akamaihd.net/files/media_publication/00/bi12_KO.epub");
			urlmap.put("KO2", "https://download-a.akamaihd.net/files/media_publication/81/nwt_KO.epub");
			urlmap.put("TG", "https://download-a.akamaihd.net/files/media_publication/72/bi12_TG.epub");
			urlmap.put("TG2", "https://download-a.akamaihd.net/files/media_publication/b2/nwt_TG.epub");
			urlmap.put("Z", "https://download-a.akamaihd.net/files/media_publication/e4/bi12_Z.epub");
			urlmap.put("Z2", "https://download-a.akamaihd.net/files/media_publication/12/nwt_Z.epub");
			urlmap.put("CHS", "https://download-a.akamaihd.net/files/media_publication/4e/bi12_CHS.epub");
			urlmap.put("CH", "https://download-a.akamaihd.net/files/media_publication/be/bi12_CH.epub");
			urlmap.put("U", "https://download-a.akamaihd.net/files/media_publication/68/bi12_U.epub");
			urlmap.put("BL", "https://download-a.akamaihd.net/files/media_publication/51/bi12_BL.epub");
			urlmap.put("M", "https://download-a.akamaihd.net/files/media_publication/4d/bi12_M.epub");
			urlmap.put("TK", "https://download-a.akamaihd.net/files/media_publication/69/bi12_TK.epub");
			urlmap.put("G", "https://download-a.akamaihd.net/files/media_publication/dd/bi12_G.epub");
			urlmap.put("G2", "https://download-a.akamaihd.net/files/media_publication/33/nwt_G.epub");
			urlmap.put("AF", "https://download-a.akamaihd.net/files/media_publication/0e/bi12_AF.epub");
			urlmap.put("AF2", "https://download-a.akamaihd.net/files/media_publication/18/nwt_AF.epub");
			

	}

/**
 * Returns null for a code that is not in the map. The system property DOWNLOAD_HOST, such as
 * "http://127.0.0.1:8080", replaces the scheme and host of the URL when it is set.
 */
public String getBibleURL(String lang) {
	String url = urlmap.get(lang);
	String host = System.getProperty(DOWNLOAD_HOST);
	if (url == null || host == null)
		return url;
	return host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
}

}
