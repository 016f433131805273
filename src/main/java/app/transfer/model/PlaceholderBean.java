/*
 * Serializable type with an empty body, carrying no state.
 */
package app.transfer.model;

import java.io.Serializable;

public class PlaceholderBean implements Serializable {}
