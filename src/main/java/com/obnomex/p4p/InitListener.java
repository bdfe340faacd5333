package com.obnomex.p4p;

/** The name the screens use for AppInitListener. */
public interface InitListener extends AppInitListener {
}
