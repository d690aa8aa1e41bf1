/*
 * Declares an empty model class; only the implicit no-argument constructor exists.
 */
package com.galvevik.models;

public class FeedLikeModel
{
}
