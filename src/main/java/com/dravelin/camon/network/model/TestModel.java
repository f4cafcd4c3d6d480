/*
 * Adds nothing to BaseModel, so only the result code and message are read.
 */
package com.dravelin.camon.network.model;

public class TestModel extends BaseModel {
}
