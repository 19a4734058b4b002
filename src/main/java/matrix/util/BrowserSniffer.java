package matrix.util;

/** 
 * Determine the vendor of the Browser
 */
public final class BrowserSniffer {
    public static final int UNKNOWN_VENDOR = -1;
    public static final int NETSCAPE = 1;
    public static final int MICROSOFT = 2;

    /**
     * @return One of the browser vendor Integer values as defined above.
     */
    public static int getVendor() {
	// Lowercased so matching ignores case; Netscape is tested first, so a vendor naming both
	// returns NETSCAPE.
	String vendor = System.getProperty("java.vendor").toLowerCase();
	if (vendor.indexOf("netscape") >= 0)
	    return NETSCAPE;
	if (vendor.indexOf("microsoft") >= 0)
	    return MICROSOFT;
	return UNKNOWN_VENDOR;
    }

} // class BrowserSniffer
