package com.weltania.android.bean;

/**
 * The state the game hands in with init, role and logout; this channel reads nothing of it.
 */
public class WeltaNiaState {
}
