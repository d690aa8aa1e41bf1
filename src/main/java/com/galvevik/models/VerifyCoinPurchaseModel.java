/*
 * Declares an empty model type with no fields or behaviour.
 */
package com.galvevik.models;

public class VerifyCoinPurchaseModel {

}
