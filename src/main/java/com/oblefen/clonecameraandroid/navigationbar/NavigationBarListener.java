/*
 * Navigation bar click callback; returning true stops older observers receiving it.
 */
package com.oblefen.clonecameraandroid.navigationbar;

public abstract interface NavigationBarListener
{
	public boolean onNavigationBtnClicked(NavigationBar.E_NAVIGATION_BAR_BTN clickedNaviBtn);
}
