/*
 * Holds only an empty controller class, with no fields or methods.
 */
package com.galvevik.controllers;

public class payController {
}
