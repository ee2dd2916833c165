package com.syneno.selfiecamera.mbitmusic.utils;

public class C4715a {
    private final String a;
    private final String b;
    private final String c;
    private final String d;
    private final String e;
    private final String f;
    private final String g;
    private final String h;
    private final String i;
    private final String j;
    private final String k;
    private final String l;
    private final String m;

    public C4715a(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j, String k, String l, String m) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
    }

    public String mo14934b() {
        return b;
    }

    public int mo14941i() {
        return Integer.parseInt(i);
    }
}
