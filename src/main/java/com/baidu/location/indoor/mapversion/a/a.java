/*
 * Connects BDLocation values and string map ids to static IndoorJni calls, and every entry point
 * first checks a() and stops with false, null or no action when it is false. Each synchronized
 * method fetches an object by id from com.baidu.location.indoor.mapversion.b.a.a().b(...), passes
 * values through it into IndoorJni, and maps any positive native result back through it. The
 * shared lock is held only around the native calls. a(String) hands a grid for an id to setRdnt,
 * while a(BDLocation) and a(String, double, double) read results back for it.
 */
package com.baidu.location.indoor.mapversion.a;

import com.baidu.location.BDLocation;
import com.baidu.location.indoor.mapversion.IndoorJni;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All members are static, and the lock is the only state the class itself holds.
 */
public class a {
    // Serializes access to the native particle filter
    private static Lock a_4 = new ReentrantLock();

    /**
     * Every other method checks this gate first; it returns IndoorJni.a unchanged.
     */
    public static boolean a() {
        return IndoorJni.a;
    }

    /**
     * Returns true only when an object is found for loc.N() and both values from setPfWf are
     * positive; only then is loc changed in place.
     */
    public static synchronized boolean a(BDLocation loc) {
        if (!a()) return false;

        com.baidu.location.indoor.mapversion.b.a.d c = com.baidu.location.indoor.mapversion.b.a.a().b(loc.N());
        if (c != null) {
            double x = c.a(loc.m());
            double y = c.b(loc.l());

            // Starts at zeros so that a native call that throws falls through the positivity check
            // to false instead of using other values.
            double[] d = new double[] {0.0D, 0.0D };
            a_4.lock();
            try {
                d = IndoorJni.setPfWf(x, y);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                a_4.unlock();
            }

            // A zero or negative component counts as no result; for example {0.0, 5.2} leaves loc
            // untouched and returns false.
            if ((d[0] > 0.0D) && (d[1] > 0.0D)) {
                double longitude = c.c(d[0]);
                double latitude = c.d(d[1]);

                loc.b(longitude);
                loc.a(latitude);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when a() is false or no object exists for f; otherwise it returns true
     * even if setRdnt throws, because that exception is only printed.
     */
    public static synchronized boolean a(String f) {
        if (!a()) return false;

        com.baidu.location.indoor.mapversion.b.a.d q = com.baidu.location.indoor.mapversion.b.a.a().b(f);
        if (q == null) {
            return false;
        }
        q.a("gcj02");

        short[][] dv = q.g;

        double x = q.a().a;
        double y = q.a().b;

        // Run-length encodes each grid row as "count*value;" with rows separated by "|"
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dv.length; ++i) {
            int c = 1;
            // Each row needs at least one element because index 0 is read before the inner loop;
            // for example row {3, 3, 5} appends "2*3;1*5;".
            short pre = dv[i][0];
            for (int j = 1; j < dv[i].length; ++j) {
                if (pre != dv[i][j]) {
                    sb.append(c).append("*").append(pre).append(";");
                    c = 1;
                    pre = dv[i][j];
                }
                else {
                    ++c;
                }
            }
            // Appends the final run, which the inner loop never writes because it only writes when
            // the value changes.
            sb.append(c).append("*").append(pre).append(";");
            if (i != dv.length - 1) sb.append("|");
        }

        a_4.lock();
        try {
            // The last two arguments are cast to int, so any fractional part of those fields is
            // dropped.
            IndoorJni.setRdnt(f, dv, x, y, (int)q.f.g, (int)q.f.h);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            a_4.unlock();
        }

        return true;
    }

    /**
     * Passes ab before lb to getPfFr and returns {gmd.d(d[1]), gmd.c(d[0])}, so the output order
     * is the reverse of the native array; null means a() is false, no object exists for f, or a
     * component is not positive.
     */
    public static synchronized double[] a(String f, double lb, double ab) {
        if (!a()) return null;

        com.baidu.location.indoor.mapversion.b.a.d gmd = com.baidu.location.indoor.mapversion.b.a.a().b(f);
        if (gmd != null) {
            double[] d = new double[] {0.0D, 0.0D };
            a_4.lock();
            try {
                d = IndoorJni.getPfFr(ab, lb);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                a_4.unlock();
            }

            if ((d[0] > 0L) && (d[1] > 0L)) {
                double b = gmd.c(d[0]);
                double a = gmd.d(d[1]);

                return new double[] { a, b };
            }
        }
        return null;
    }

    /**
     * Exceptions from resetPf are printed and swallowed, so the caller gets no signal that the
     * call failed.
     */
    public static void b() {
        if (!a()) return;

        try {
            IndoorJni.resetPf();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
