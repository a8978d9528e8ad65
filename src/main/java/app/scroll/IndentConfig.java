/*
 * Declares settings an indentation calculation reads and writes, mostly paired int getters and
 * setters; grid indent is set by a boolean but read back as an int, and a helper returns another
 * IndentConfig.
 */
package app.scroll;

/**
 * Provides configurations for calculating indentation.
 */
 public interface IndentConfig {

  void setGridIndent(boolean gridLayout);

  int getGridIndent();

  int getCustomDefaultIndent();

  void setCustomDefaultIndent(int defaultIndent);

  int getOffset();

  void setOffset(int offset);

  void setIndentType(int type);

  int getIndentType();

  int getFoldPageMargin();

  void setFoldPageMargin(int margin);

  void setCardStyle(boolean showCardView);

  Object getVGridDelegate();

  IndentConfig getIndentHelper();

  void setSplitScreen(boolean screen);

  void setLeftSplitScreen(boolean screen);
}
