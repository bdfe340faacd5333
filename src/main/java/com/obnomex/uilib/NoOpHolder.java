/*
 * Empty class with no members or behaviour.
 */
package com.obnomex.uilib;

class NoOpHolder {

}
