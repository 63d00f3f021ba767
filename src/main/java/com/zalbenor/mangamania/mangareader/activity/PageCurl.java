/*
 * Views that can be bent by a curl factor during page swipes.
 */
package com.zalbenor.mangamania.mangareader.activity;

interface PageCurl {
    public void setCurlFactor(float factor);
}
