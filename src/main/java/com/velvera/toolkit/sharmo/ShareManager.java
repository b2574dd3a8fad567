package com.velvera.toolkit.sharmo;

/**
 * The toolkit's share manager. Bitly builds its log tag from this class.
 */
public class ShareManager {
}
