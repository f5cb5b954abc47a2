CREATE TABLE IF NOT EXISTS readings (
    measurereference text,
    timestamp timestamp,
    date date,
    value decimal,
    meta set<text>,
    PRIMARY KEY ((measurereference), timestamp)
);

CREATE TABLE IF NOT EXISTS readings_by_date (
    measurereference text,
    date date,
    timestamp timestamp,
    value decimal,
    meta set<text>,
    PRIMARY KEY ((measurereference, date), timestamp)
);
