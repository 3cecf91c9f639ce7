/*
 * Holds one single-choice entry: a command value compared against the checked command, the display
 * text and an index.
 */
package com.dralenia.tvclient.ui.dialog;

/**
 * 单选对话框的一项
 */
public class DialogSingleChoiceMenuItem {
	public int menuCommand;
	public String menuText;
	public int menuIndex;

	public DialogSingleChoiceMenuItem(int menuCommand, String menuText, int menuIndex) {
		this.menuCommand = menuCommand;
		this.menuText = menuText;
		this.menuIndex = menuIndex;
	}
}
