/*
 * Page layouts for createPage; initPageView starts with BigPage.
 */
package com.torritix.bdf.whiteboard;

public enum WhiteBoardType {
	GeneralPage, BigPage
}
