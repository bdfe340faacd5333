package com.obnomex.p4p.subscription;

/** Promotion data of the init result; nothing reads it yet. */
public class TariffInfo {
}
