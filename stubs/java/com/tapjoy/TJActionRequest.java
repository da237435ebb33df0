/*
 * Stand-in for the Tapjoy SDK (see Tapjoy): a purchase or reward the content asks for. The
 * stand-in's content asks for none.
 */
package com.tapjoy;

public interface TJActionRequest {
}
