/*
 * Two global dashboard refresh flags, both starting true; Synchronizer.saveAll raises both
 * whenever it stores a row.
 */
package br.com.selrelor.sync;

public abstract class Refresh {
    public static boolean ProjectProgressDashboardAdapter = true;
    public static boolean ProjectProgressDashboardCurveAdapter = true;
}
