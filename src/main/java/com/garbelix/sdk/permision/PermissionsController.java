package com.garbelix.sdk.permision;

/**
 * Handed to the game by Kungfu.getPermissionsController().
 */
public class PermissionsController {
}
