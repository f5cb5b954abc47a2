-- Reference rows (ReferenceEntry of the WISKI ingest), keyed on postgis.consumer.indexcol
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS reference (
    id text,
    uri text NOT NULL,
    label text,
    wkb_geometry geometry(Geometry, 4326),
    type text NOT NULL,
    subtype text,
    namespace text,
    UNIQUE (uri, type)
);
