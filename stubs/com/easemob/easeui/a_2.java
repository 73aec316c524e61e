package com.easemob.easeui;

/**
 * Stand-in for EaseUI's constants class (EaseConstant), by the short name a_2 that
 * model.Constant extends. EaseUI is not served by any registry; no caller reads a constant of it.
 */
public class a_2 {
}
