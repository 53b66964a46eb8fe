/*
 * Keeps the game's text as public static string arrays that callers pick from by index, plus one
 * banner string. The banner is the only value built from other code: it is concatenated once, when
 * this class initializes, around MainMIDlet.verison.
 */
package unnamed;

import Default.MainMIDlet;

// Holds the game's display strings
public final class MessageStrings {
	
	/**
	 * Nineteen entries, so valid indices run from 0 to 18.
	 */
	public static final String[] primaryLabels = new String[]{
		"ÜÄCTPAR NFPA",
		"UP0X0OGEHNE",
		"MYLSTNULEEP",
		"LNM0HBNLS",
		"U0M0WS",
		"3BYK",
		"0Ü NFPE",
		"BÄX0G",
		"U0LY4NTS Ü0LSVE NFP",
		"H0BAR NFPA",
		"UP0G0LONTS",
		"0ÜY4EHNE",
		"BÄÜ0P UEPC0HAOA",
		"BÄÜ0P MNCCNN",
		"HACTP0ÑKN",
		"C03GATS NFPY",
		"UPNC0EGNHNTSCR",
		"YP0BEHS",
		"G0CTNOEHNR",
	};

	/**
	 * Six entries, indices 0 to 5.
	 */
	public static final String[] secondaryLabels = new String[]{
		"B NFPY",
		"UEPENFPATS",
		"3BYK",
		"U0M0WS",
		"FLABH0E MEHQ",
		"BÄX0G",
	};

	/**
	 * Two entries; index 0 or 1.
	 */
	public static final String[] shortCodes = new String[]{
		"0K",
		"HA3AG",
	};

	public static final String[] tagPair = new String[]{
		"GA",
		"HET"
	};

	public static final String[] prefixes = new String[]{
		"BKL.",
		"BÄKL."
	};

	/**
	 * Three entries, indices 0 to 2.
	 */
	public static final String[] optionNames = new String[]{
		"ÖLAFN",
		"ON3HN",
		"BPAFN"
	};

	/**
	 * Six entries, indices 0 to 5.
	 */
	public static final String[] keyNames = new String[]{
		"DHGN",
		"ÜPNHK",
		"DBAH",
		"TEG",
		"LN",
		"ÖPEHK"
	};

	// Text with the version number taken from MainMIDlet
	public static final String versionBanner = "{HANMEH0BAHNE}^" +
		"3AXBAT 3HAMEHN^^" +
		"{BEPCNR}^" +
		MainMIDlet.verison +
		"^^{UEPEB0G HA PYCCKNÑ}^" +
		"BLAG72";

	/**
	 * Six entries that each end with a colon; the last one also ends with a space.
	 */
	public static final String[] fieldLabels = {
		"3AXBA4EH0 ÖLAF0B:",
		"YÜNT0 BPAF0B:",
		"C0ÜPAH0 30L0TA:",
		"U0TPA4EH0 BPEMEHN:",
		"04KN MNCCNN:",
		"0ÜWNE 04KN: ",
	};

	/**
	 * Four entries, indices 0 to 3.
	 */
	public static final String[] menuItems = new String[]{
		"3AB0G",
		"GPEBHNE PYNHÄ",
		"CHEOHAR F0PA",
		"K0CM0C",
	};

	/**
	 * Eleven entries, indices 0 to 10; the last one ends with a space.
	 */
	public static final String[] longMessages = new String[]{
		"HAOMNTE KLABNVY {0}, 4T0ÜÄ U0CM0TPETS FGE HAX0GNTCR ÖLAF.",
		"HAOMNTE KLABNVN {4} N {6} GLR UEPEGBNOEHNR",
		"HAOMNTE KLABNVN {1, 2, 3} GLR UPÄOKA. BÄ M0OETE UPÄFHYTS BÄVE, ECLN ÜYGETE YGEPONBATS DTN KLABNVN.",
		"U0G0ÑGNTE K UPEGMETY, 4T0ÜÄ U0LY4NTS EF0.",
		"HAOMNTE KLABNVY {5} GLR CTPELSÜÄ",
		"CTPELRÑTE U0 ALMA3AM, 4T0ÜÄ U0LY4NTS 4ACTS 30L0T0Ñ UPEMNN.",
		"HAOMNTE {GBAOGÄ} KLABNVY {8}, 4T0ÜÄ CUYCTNTSCR C ULATÖ0PMÄ.",
		"HAOMNTE {GBAOGÄ} KLABNVN {1, 2, 3} GLR GB0ÑH0F0 UPÄOKA.",
		"HAOMNTE KLABNVY {8}, 4T0ÜÄ B3RTS H0B0E 0PYONE, KAK T0LSK0 0KAOETECS PRG0M C HNM.",
		"3AXBATNTE BPAOECKNÑ ÖLAF",
		"BÄ HE M0OETE CTPELRTS NLN 0UYCTNTSCR 4EPE3 ULATÖ0PMÄ, GEPOA ÖLAF. ",
	};
}
