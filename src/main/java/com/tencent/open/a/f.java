/*
 * Logging entry point: static helpers pass a level (1, 2, 4, 8 or 16), a tag, a message and an
 * optional Throwable to the instance method a(int, ...), which obtains the lazily created
 * singleton through double-checked locking. Each record goes to e.a first, and then to the object
 * in field b only when d.a.a(c.b, level) accepts the level. Field b is built from c_3, whose
 * directory c() picks during class initialization. b() runs d() and clears the singleton, so the
 * next call builds a new instance.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f {

    public static f a_3 = null;

    protected a b = new a(c_3);

    protected static final b c_3 = new b(c(),
            c.r, c.l, c.m,
            c.g, c.n, 10, c.j,
            c.s);

    private f() {
    }

    public static f a() {
        if (a_3 == null) {
            synchronized (f.class) {
                // Checking again inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (a_3 == null) {
                    a_3 = new f();
                }
            }
        }
        return a_3;
    }

    // Uses external storage when d.c reports more than c.k, otherwise the app's files dir
    protected static File c() {
        String packageName = Global.getPackageName();
        // Falls back to "default" when the package name is null or empty, so the path always ends
        // in a named folder.
        String dirName = TextUtils.isEmpty(packageName) ? "default" : packageName;

        String filePath = c.h
                + File.separator + dirName;
        d.d_2 mobileConfig = d.c.b();
        if (mobileConfig != null && mobileConfig.c() > c.k) {
            return new File(android.os.Environment.getExternalStorageDirectory(), filePath);
        }
        return new File(Global.getFilesDir(), filePath);

    }

    protected void d()
    {
        if (b != null)
        {
            b.a();
            b.b();
            b = null;
        }
    }

    public static void b()
    {
        synchronized(f.class)
        {
            // a() creates an instance when none exists, so d() always runs on some object before
            // the reference is cleared.
            a().d();
            if (a_3 != null)
                a_3 = null;
        }
    }

    // Always hands the record to e.a; the file writer only gets it when c.b enables this level
    protected void a(int level, String tag, String msg, Throwable tr)
    {
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        if (d.a.a(c.b, level))
        {
            i logAppender = b;
            // Reading the field into a local once means a d() call that nulls the field after the
            // check cannot cause a NullPointerException on the next line.
            if (logAppender == null)
                return;

            logAppender.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        }

    }

    public static final void a(String tag, String msg) {
        a().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg)  {
        a().a(2, tag, msg, null);
    }

    /**
     * Uses the same level 2 as b(String, String) but also carries a Throwable; the overloads
     * differ only in the level number and in whether tr is passed.
     */
    public static final void a(String tag, String msg, Throwable tr)  {
        a().a(2, tag, msg, tr);
    }

    public static final void c(String tag, String msg)  {
        a().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg)  {
        a().a(8, tag, msg, null);
    }

    public static final void e(String tag, String msg)  {
        a().a(16, tag, msg, null);
    }

    public static final void b(String tag, String msg, Throwable tr) {
        a().a(16, tag, msg, tr);
    }
}
