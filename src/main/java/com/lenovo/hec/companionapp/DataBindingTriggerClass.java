package com.lenovo.hec.companionapp;

/**
 * This class is only to trigger data binding to generate its code.
 */
public class DataBindingTriggerClass {
}
