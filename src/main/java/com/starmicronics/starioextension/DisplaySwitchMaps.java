/*
 * Declares an empty class with no members beyond the implicit constructor.
 */
package com.starmicronics.starioextension;

public class DisplaySwitchMaps
{
}
