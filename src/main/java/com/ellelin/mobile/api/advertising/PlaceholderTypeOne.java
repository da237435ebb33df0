/*
 * Final class with no members; it carries no data or behaviour.
 */
package com.ellelin.mobile.api.advertising;

public final class PlaceholderTypeOne {
}
