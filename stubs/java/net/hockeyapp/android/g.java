// Stand-in for HockeyApp's update-check callbacks (net.hockeyapp.android, obfuscated name g as called).
package net.hockeyapp.android;

public class g {
    public boolean a() {
        return false;
    }

    public boolean b() {
        return false;
    }

    public String c() {
        return null;
    }
}
