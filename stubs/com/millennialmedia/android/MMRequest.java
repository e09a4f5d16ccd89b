/*
 * Stand-in for the Millennial Media ad SDK's request object: it holds nothing, as no ad is
 * fetched.
 */
package com.millennialmedia.android;

public class MMRequest {
}
