package com.belratix.app.model;

/**
 * An item the server tags as an attraction ("__class":"Attraction"): a place visitors come to see.
 * It is an Item in every respect, so it stands in the item table beside the others.
 */
public class Attraction extends Item {
}
