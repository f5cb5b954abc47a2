/*
 * Holds the SKOS namespace and its notation property as a Jena Property for use in models.
 */
package com.syrolix.vocabs;

import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.ResourceFactory;

/**
 * Vocabulary terms from SKOS
 */
public class SKOS {
    public static final String NS = "http://www.w3.org/2004/02/skos/core#";

    public static final Property notation = ResourceFactory.createProperty(NS + "notation");
}
