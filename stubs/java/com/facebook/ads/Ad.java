package com.facebook.ads;

/** Stands in for Facebook Audience Network's Ad: the type every ad callback names. */
public interface Ad {
}
