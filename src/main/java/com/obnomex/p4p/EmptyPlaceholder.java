/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.obnomex.p4p;

class EmptyPlaceholder {
}
