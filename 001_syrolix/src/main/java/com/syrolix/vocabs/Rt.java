/*
 * Publishes the terms of the flood-monitoring core RDF vocabulary as Java constants, so other code
 * can refer to its properties, classes and named individuals without typing the URI strings again.
 * Every constant is created in one private in-memory OWL ontology model, which records a typed
 * declaration for each term as it is made. The fields are static and are built in the order they
 * are written when the class is first loaded, so later fields can rely on earlier ones. Callers
 * only read the constants; this class has no other behaviour.
 */
package com.syrolix.vocabs;

import org.apache.jena.ontology.DatatypeProperty;
import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.ObjectProperty;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;

/**
 * Holds only static members; nothing in it reads instance state, so it is used without creating an
 * instance.
 */
public class Rt {


    /**
     * Returns NS; because NS is a compile-time string constant, this gives the namespace even when
     * called while the other static fields are still being initialised.
     */
    public static String getURI() {
        return NS;
    }

    /**
     * Must stay above every field that calls m_model, because static initialisers run top to
     * bottom; moved lower, it would still be null when NAMESPACE and the terms below are built,
     * and class loading would fail with a NullPointerException. OWL_MEM keeps the model in memory
     * with no inference. All constants below belong to this one shared model, so calling a
     * mutating method such as addProperty on any of them writes into it for every user of the
     * class.
     */
    private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );

    /** <p>The namespace of the vocabulary as a string</p> */
    public static final String NS = "http://environment.data.gov.uk/flood-monitoring/def/core/";

    /** <p>The namespace of the vocabulary as a resource</p> */
    public static final Resource NAMESPACE = m_model.createResource( NS );

    /**
     * Each term's full URI is written out rather than built from NS, so editing NS alone leaves
     * every term below where it was. The object properties from here through valueType are 19 in
     * all, and each creation also adds an owl:ObjectProperty type statement to m_model.
     */
    public static final ObjectProperty affectedRegion = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/affectedRegion");
    public static final ObjectProperty currentWarning = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/currentWarning");
    public static final ObjectProperty datumType = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/datumType");
    public static final ObjectProperty dayForecast = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/dayForecast");
    public static final ObjectProperty downstageScale = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/downstageScale");
    public static final ObjectProperty eaArea = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/eaArea");
    public static final ObjectProperty floodArea = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/floodArea");
    public static final ObjectProperty floodWatchArea = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/floodWatchArea");
    public static final ObjectProperty forecastRisk = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/forecastRisk");
    public static final ObjectProperty latestReading = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/latestReading");
    public static final ObjectProperty localDatumMeasure = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/localDatumMeasure");
    public static final ObjectProperty ordnanceDatumMeasure = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/ordnanceDatumMeasure");
    public static final ObjectProperty stageScale = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/stageScale");
    /**
     * Only URI identity matters to code that uses these constants: a property made in any other
     * model with the same URI string matches this one when querying or writing data.
     */
    public static final ObjectProperty station = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/station");
    /**
     * status, statusDate and statusReason are grouped with the object properties, so each is typed
     * owl:ObjectProperty here.
     */
    public static final ObjectProperty status = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/status");
    public static final ObjectProperty statusDate = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/statusDate");
    public static final ObjectProperty statusReason = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/statusReason");
    public static final ObjectProperty unit = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/unit");
    public static final ObjectProperty valueType = m_model.createObjectProperty("http://environment.data.gov.uk/flood-monitoring/def/core/valueType");

    /**
     * The datatype properties start here and run through wiskiID, 52 in all; each call adds an
     * owl:DatatypeProperty type statement to m_model. Blank lines at two points split the list but
     * do not change how any term is made.
     */
    public static final DatatypeProperty RLOIid = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/RLOIid");
    public static final DatatypeProperty advice = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/advice");
    public static final DatatypeProperty catchmentName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/catchmentName");
    public static final DatatypeProperty county = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/county");
    /**
     * date, dateOpened and dateTime are three separate URIs; a lookup made with one does not match
     * statements that use another.
     */
    public static final DatatypeProperty date = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/date");
    public static final DatatypeProperty dateOpened = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/dateOpened");
    public static final DatatypeProperty dateTime = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/dateTime");
    public static final DatatypeProperty datum = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/datum");
    public static final DatatypeProperty datumOffset = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/datumOffset");
    /**
     * The three day-numbered image properties are distinct terms, so reading all three means
     * asking for each one in turn.
     */
    public static final DatatypeProperty day1image = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/day1image");
    public static final DatatypeProperty day2image = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/day2image");
    public static final DatatypeProperty day3image = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/day3image");
    public static final DatatypeProperty eaAreaName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/eaAreaName");
    public static final DatatypeProperty eaRegionName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/eaRegionName");
    public static final DatatypeProperty floodAreaID = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/floodAreaID");
    public static final DatatypeProperty forecastSummary = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/forecastSummary");
    /**
     * The Welsh-language variants here and below are their own properties, not language tags on
     * the English ones; a query for forecastSummary does not return forecastSummaryWelsh values.
     */
    public static final DatatypeProperty forecastSummaryWelsh = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/forecastSummaryWelsh");
    public static final DatatypeProperty fwdCode = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/fwdCode");
    public static final DatatypeProperty gridReference = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/gridReference");
    public static final DatatypeProperty highestRecent = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/highestRecent");
    public static final DatatypeProperty impact = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/impact");
    public static final DatatypeProperty isTidal = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/isTidal");
    public static final DatatypeProperty issueDatetime = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/issueDatetime");

    /**
     * The list picks up again after a blank line; this property, like those on the following
     * lines, is created in the same way as the ones above the gap.
     */
    public static final DatatypeProperty maxOnRecord = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/maxOnRecord");
    public static final DatatypeProperty measure = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/measure");
    /**
     * measure and measures differ by one letter and are two unrelated URIs, so a typo between them
     * still compiles and silently targets the other property.
     */
    public static final DatatypeProperty measures = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/measures");
    public static final DatatypeProperty message = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/message");
    public static final DatatypeProperty messageWelsh = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/messageWelsh");
    public static final DatatypeProperty minOnRecord = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/minOnRecord");
    public static final DatatypeProperty parameter = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/parameter");
    public static final DatatypeProperty parameterName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/parameterName");
    public static final DatatypeProperty period = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/period");
    public static final DatatypeProperty polygon = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/polygon");
    public static final DatatypeProperty qualifier = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/qualifier");
    public static final DatatypeProperty quickDialNumber = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/quickDialNumber");
    public static final DatatypeProperty quickDialNumberWelsh = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/quickDialNumberWelsh");
    /**
     * riskLevel, severity and severityLevel are separate properties; choosing one does not imply
     * any link to the others in this model.
     */
    public static final DatatypeProperty riskLevel = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/riskLevel");
    public static final DatatypeProperty riverName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/riverName");
    public static final DatatypeProperty riverOrSea = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/riverOrSea");
    public static final DatatypeProperty scaleMax = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/scaleMax");
    public static final DatatypeProperty severity = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/severity");
    public static final DatatypeProperty severityLevel = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/severityLevel");
    public static final DatatypeProperty stationReference = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/stationReference");

    /**
     * The last group of datatype properties follows, ending at wiskiID; the blank line before it
     * marks no change in how they are made.
     */
    public static final DatatypeProperty timeMessageChanged = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/timeMessageChanged");
    public static final DatatypeProperty timeRaised = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/timeRaised");
    public static final DatatypeProperty timeSeverityChanged = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/timeSeverityChanged");
    public static final DatatypeProperty town = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/town");
    /**
     * typicalRangeHigh and typicalRangeLow are two independent properties; nothing in this model
     * ties them together or orders them.
     */
    public static final DatatypeProperty typicalRangeHigh = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/typicalRangeHigh");
    public static final DatatypeProperty typicalRangeLow = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/typicalRangeLow");
    public static final DatatypeProperty unitName = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/unitName");
    /**
     * Named value, this field shares its name with nothing else in the class, but callers that
     * import the class statically may see it shadow a local variable called value.
     */
    public static final DatatypeProperty value = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/value");
    public static final DatatypeProperty wiskiID = m_model.createDatatypeProperty( "http://environment.data.gov.uk/flood-monitoring/def/core/wiskiID");

    /**
     * The classes run from here through Wind, 25 in all; each createClass call adds an owl:Class
     * type statement to m_model. Their names differ from the property names only by the leading
     * capital (AffectedRegion versus affectedRegion), so case matters when picking a constant.
     */
    public static final OntClass AffectedRegion = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/AffectedRegion");
    /**
     * Some class URIs are written with no space after the opening parenthesis; the spacing is
     * cosmetic and the resulting URI is the same form as the rest.
     */
    public static final OntClass Coastal = m_model.createClass("http://environment.data.gov.uk/flood-monitoring/def/core/Coastal");
    public static final OntClass DatumType = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/DatumType");
    public static final OntClass DayForecast = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/DayForecast");
    public static final OntClass FloodAlertArea = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/FloodAlertArea");
    /**
     * FloodAlertArea, FloodArea and FloodWarningArea are declared as three unrelated classes; this
     * model states no subclass link between them.
     */
    public static final OntClass FloodAlertOrWarning = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/FloodAlertOrWarning");
    public static final OntClass FloodArea = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/FloodArea");
    public static final OntClass FloodWarningArea = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/FloodWarningArea");
    public static final OntClass Flow = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Flow");
    public static final OntClass ForecastRisk = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/ForecastRisk");
    public static final OntClass GatePosition = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/GatePosition");
    public static final OntClass Groundwater = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Groundwater");
    /**
     * Measure is a class while measure is a datatype property; the two constants point at
     * different URIs.
     */
    public static final OntClass Measure = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Measure");
    public static final OntClass Meteorological = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Meteorological");
    public static final OntClass MultiTraceLevel = m_model.createClass("http://environment.data.gov.uk/flood-monitoring/def/core/MultiTraceLevel");
    public static final OntClass Rainfall = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Rainfall");
    /**
     * Reading and the other classes are declared as plain owl:Class terms with no subclass or
     * property restrictions, so OWL_MEM infers nothing from them.
     */
    public static final OntClass Reading= m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Reading");
    public static final OntClass SingleLevel= m_model.createClass("http://environment.data.gov.uk/flood-monitoring/def/core/SingleLevel");
    public static final OntClass Station = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Station");
    public static final OntClass Temperature = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Temperature");
    public static final OntClass ThreeDayForecast = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/ThreeDayForecast");
    public static final OntClass TideGauge = m_model.createClass("http://environment.data.gov.uk/flood-monitoring/def/core/TideGauge");
    /**
     * ValueType and DatumType must be declared before the individuals that use them as their type,
     * since those fields read these constants during the same top-to-bottom initialisation.
     */
    public static final OntClass ValueType = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/ValueType");
    public static final OntClass WaterLevel = m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/WaterLevel");
    public static final OntClass Wind= m_model.createClass( "http://environment.data.gov.uk/flood-monitoring/def/core/Wind");


    /**
     * The named individuals start here and run through total, 13 in all; each createIndividual
     * call adds an rdf:type statement linking the individual's URI to the given class. This one is
     * typed with the Data Cube DataSet class, made on the spot in m_model rather than kept as a
     * field.
     */
    public static final Individual DataSet = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/DataSet", m_model.createClass("http://purl.org/linked-data/cube#DataSet") );
    /**
     * Typed with the SKOS ConceptScheme class, created inline in m_model like the DataSet class
     * above.
     */
    public static final Individual StatusScheme = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/StatusScheme", m_model.createClass("http://www.w3.org/2004/02/skos/core#ConceptScheme") );
    /**
     * The three datum individuals take DatumType as their class, so m_model types each of them as
     * DatumType; moving them above DatumType would pass an uninitialised field.
     */
    public static final Individual datumAOD = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/datumAOD", DatumType );
    public static final Individual datumASD = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/datumASD", DatumType );
    public static final Individual datumBDAT = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/datumBDAT", DatumType );
    /**
     * instantaneous, maximum, mean, minimum and total all take ValueType as their class, so
     * m_model records each one as a ValueType.
     */
    public static final Individual instantaneous = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/instantaneous", ValueType );
    public static final Individual maximum = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/maximum", ValueType );
    public static final Individual mean = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/mean", ValueType );
    public static final Individual minimum = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/minimum", ValueType );
    /**
     * The three status individuals each call createClass with the same SKOS Concept URI; a graph
     * holds a set of triples, so the repeated owl:Class statement is stored once.
     */
    public static final Individual statusActive = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/statusActive", m_model.createClass("http://www.w3.org/2004/02/skos/core#Concept") );
    public static final Individual statusClosed = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/statusClosed", m_model.createClass("http://www.w3.org/2004/02/skos/core#Concept") );
    public static final Individual statusSuspended = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/statusSuspended", m_model.createClass("http://www.w3.org/2004/02/skos/core#Concept") );
    /**
     * total sits after the status individuals but shares the ValueType class with the earlier
     * value-type group, so the five ValueType individuals are not all contiguous in the list.
     */
    public static final Individual total = m_model.createIndividual( "http://environment.data.gov.uk/flood-monitoring/def/core/total", ValueType );

}
