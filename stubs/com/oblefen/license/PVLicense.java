// Stand-in for the licence client: the type alone, as MainActivity only declares a field of it.
package com.oblefen.license;

public class PVLicense
{
}
