/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welmerex.gaea.client.mam.html5;

class EmptyHolder
{
}
