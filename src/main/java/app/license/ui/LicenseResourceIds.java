/*
 * Holds named int identifiers as static final compile-time constants in a final class, so nothing
 * is ever created. Callers that read these constants keep a copy of each value in their own
 * compiled code, so changing a value here has no effect on them until they are recompiled too.
 */
package app.license.ui;

public final class LicenseResourceIds {
    /**
     * The constants come in _full and _summary pairs, and in each pair the _summary value is the
     * _full value plus one; for example, asl_20_full ends in 472 and asl_20_summary ends in 473.
     */
    public static final int asl_20_full = 2131689472;
    public static final int asl_20_summary = 2131689473;
    public static final int bsd2_full = 2131689474;
    public static final int bsd2_summary = 2131689475;
    public static final int bsd3_full = 2131689476;
    public static final int bsd3_summary = 2131689477;
    public static final int ccand_30_full = 2131689478;
    public static final int ccand_30_summary = 2131689479;
    public static final int ccby_30_full = 2131689480;
    public static final int ccby_30_summary = 2131689481;
    public static final int ccbysa_30_full = 2131689482;
    public static final int ccbysa_30_summary = 2131689483;
    /**
     * Values rise in the order listed but have gaps, for example from ccbysa_30_summary to
     * epl_v10_full, so new entries cannot be assumed to follow on.
     */
    public static final int epl_v10_full = 2131689486;
    public static final int epl_v10_summary = 2131689487;
    public static final int gpl_20_full = 2131689488;
    public static final int gpl_20_summary = 2131689489;
    public static final int gpl_30_full = 2131689490;
    public static final int gpl_30_summary = 2131689491;
    public static final int isc_full = 2131689498;
    public static final int isc_summary = 2131689499;
    public static final int lgpl_21_full = 2131689501;
    public static final int lgpl_21_summary = 2131689502;
    public static final int lgpl_3_full = 2131689503;
    public static final int lgpl_3_summary = 2131689504;
    public static final int mit_full = 2131689505;
    public static final int mit_summary = 2131689506;
    public static final int mpl_11_full = 2131689507;
    public static final int mpl_11_summary = 2131689508;
    public static final int mpl_20_full = 2131689509;
    public static final int mpl_20_summary = 2131689510;
    /**
     * notices is the only constant here without a _full or _summary partner.
     */
    public static final int notices = 2131689511;
    public static final int sil_ofl_11_full = 2131689512;
    public static final int sil_ofl_11_summary = 2131689513;
}
