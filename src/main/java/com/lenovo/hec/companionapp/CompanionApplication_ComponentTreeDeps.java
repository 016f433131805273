/*
 * Empty final class with no members, fields or methods.
 */
package com.lenovo.hec.companionapp;

public final class CompanionApplication_ComponentTreeDeps {}
