/*
 * Caches the app's subscription data in a PersistentStore, addressed by small integer slots.
 * Writable entries wait in a SparseArray until save copies them into slots. Six timestamp slots
 * are mirrored as Date fields: load rebuilds them, and the setDate methods update each field
 * together with its stored string. init creates the single shared instance and replaces any
 * earlier one.
 */
package com.obnomex.p4p.subscription;

import android.util.SparseArray;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;
import com.obnomex.util.PersistentStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigCache extends PersistentStore {

    public static final Throwable olderVersionError = new IllegalArgumentException("cached data in older version");
    public static final String TAG = ConfigCache.class.getSimpleName();

    private static ConfigCache instance = null;

    public static void init(String baseName, String downloadUrlPart, byte[] keyword) {
        ConfigCache.instance = new ConfigCache(baseName, downloadUrlPart, keyword);
    }

    private byte[] payload;
    private String baseName;
    private String suffix;

    /**
     * The store name given to PersistentStore is UserSession.md5Hex of baseName and suffix joined
     * by a dot, so each pair of base and suffix gets its own store.
     */
    protected ConfigCache(String baseN, String suffix, byte[] keyword) {
        super(App.getInstance().getApplicationContext(), UserSession.md5Hex(baseN + "." + suffix), keyword);

        this.baseName = baseN;
        this.payload = keyword;
        this.suffix = suffix;

    }

    /**
     * Writable objects keyed by slot number, waiting for save.
     */
    private SparseArray<Writable> entries = new SparseArray<Writable>();

    private boolean loaded = false;

    // dates parsed from the timestamps stored under the numbered cache slots
    private Date date6;
    private Date date8;
    private Date date13;
    private Date date11;
    private Date date7;
    private Date date9;

    /**
     * Shared by all date slots; stored strings must match yyyy-MM-dd HH:mm:ss to parse.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Stores value in slot 6 only if it parses; otherwise the date becomes the epoch and slot 6 is
     * removed, so a bad value also erases the old one. The other setDate methods do the same for
     * their own slots.
     */
    public void setDate6(String value) {
        try {
            this.date6 = this.dateFormat.parse(value);
            putString(6, value);
        } catch (Exception e) {
            this.date6 = new Date(0);
            remove(6);
        }
    }

    public void setDate8(String value) {
        try {
            this.date8 = this.dateFormat.parse(value);
            putString(8, value);
        } catch (Exception e) {
            this.date8 = new Date(0);
            remove(8);
        }
    }

    public void setDate13(String value) {
        try {
            this.date13 = this.dateFormat.parse(value);
            putString(13, value);
        } catch (Exception e) {
            this.date13 = new Date(0);
            remove(13);
        }
    }

    public void setDate7(String value) {
        try {
            this.date7 = this.dateFormat.parse(value);
            putString(7, value);
        } catch (Exception e) {
            this.date7 = new Date(0);
            remove(7);
        }
    }

    @Override
    public synchronized boolean load() {
        long startTime = System.currentTimeMillis();
        final boolean result = super.load();
        try {
            this.date6 = this.dateFormat.parse(getString(6));
        } catch (Throwable th) {
            this.date6 = new Date(0);
        }
        try {
            this.date8 = this.dateFormat.parse(getString(8));
        } catch (Throwable th) {
            this.date8 = new Date(0);
        }
        try {
            this.date13 = this.dateFormat.parse(getString(13));
        } catch (Throwable th) {
            this.date13 = new Date(0);
        }
        try {
            this.date11 = this.dateFormat.parse(getString(11));
        } catch (Throwable th) {
            this.date11 = new Date(0);
        }
        try {
            this.date7 = this.dateFormat.parse(getString(7));
        } catch (Throwable th) {
            this.date7 = new Date(0);
        }
        try {
            this.date9 = this.dateFormat.parse(getString(9));
        } catch (Throwable th) {
            this.date9 = new Date(0);
        }
        this.loaded = true;
        return result;
    }

    public void setDate9(String value) {
        try {
            this.date9 = this.dateFormat.parse(value);
            putString(9, value);
        } catch (Exception e) {
            this.date9 = new Date(0);
            remove(9);
        }
    }

    @Override
    public synchronized boolean save() {

        try {
            long startTime = System.currentTimeMillis();

            for (int i = 0; i < entries.size(); i++) {
                Writable writable = entries.valueAt(i);
                if (writable instanceof IssueLinkList) {
                    putString(3, ((IssueLinkList) writable).getJson());
                } else if (writable instanceof RuleList) {
                    putString(5, ((RuleList) writable).getJson());
                } else if (writable instanceof AppConfig) {
                    putString(1, ((AppConfig) writable).getJson());
                } else {
                    int key = entries.keyAt(i);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(
                            byteArrayOutputStream);
                    writable.write(dataOutputStream);
                    putBytes(key, byteArrayOutputStream.toByteArray());
                }
            }
            boolean result = super.save();
            return result;
        } catch (Throwable th) {
        }
        return false;
    }


    @Override
    public void clear() {
        this.entries.clear();
        this.setDate6((String) null);
        this.setDate8((String) null);
        this.setDate13(null);
        this.setDate7(null);
        this.setDate9(null);
        super.clear();
    }
}
