package com.eltaria.base64;

import java.io.IOException;

/**
 * Exception indicating that a prefix or suffix parse was successful,
 * and that no more bytes are needed to be parsed to complete an atom.
 */
public
class CEStreamExhausted extends IOException {
}
