package com.dorbetra;

/**
 * The update check; AndroidRuler only declares a field of this type.
 */
public class UpdateModel {
}
