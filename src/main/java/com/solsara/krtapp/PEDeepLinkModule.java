/*
 * Declares an empty class with no fields or methods.
 */
package com.solsara.krtapp;

public class PEDeepLinkModule {}
