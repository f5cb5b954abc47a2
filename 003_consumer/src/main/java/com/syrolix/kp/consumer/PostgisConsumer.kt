/*
 * Writes the rows carried in data messages into a PostGIS table as upserts. `process` sends both
 * row operations to `processRow` and only logs the others. `processRow` parses every YAML document
 * in the message's data stream into a row map and passes the list to `batchUpdate`. `batchUpdate`
 * builds SQL for each row and runs consecutive rows with the same SQL as one JDBC batch. The table
 * name and conflict columns come from configuration and are joined into the SQL text.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.producer.Operation
import com.syrolix.kp.util.DataMessage
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Service
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

@Service
class PostgisConsumer(val jdbctemplate: NamedParameterJdbcTemplate): DataProcessor {

    @Value("\${postgis.consumer.table}")
    lateinit var tablename: String;

    @Value("\${postgis.consumer.indexcol:uri,type}")
    lateinit var indexcol: String;

    override fun process(msg: DataMessage) {

        try {
            val op = msg.op
            when (op) {
                Operation.replace_row -> processRow(msg)
                Operation.replace_rowset -> processRow(msg)
                else -> {
                    logger.info("Skipping non-row operation")
                }
            }
        } finally {
            // The source is closed on every path: for skipped operations and when parsing or the
            // update throws.
            msg.source.close()
        }
    }

    fun processRow(msg: DataMessage) {
        // Each YAML document in the stream becomes one row, keyed by column name.
        val list = yaml.loadAll(msg.source.getDataStream()).toList() as List<Map<String, Any>>

        batchUpdate(list)
    }

    fun batchUpdate(rows: List<Map<String, Any>>) {
        if (rows.isEmpty()) return
        // Each run of rows that take the same statement is one batch, the rows' values in the order of their keys
        val stmts = rows.map { createUpsertStatement(it) }
        var start = 0
        // The loop runs up to rows.size inclusive, so the last run is flushed when i reaches
        // rows.size; for statements A, A, B this gives one batch of rows 0–1 and one of row 2.
        for (i in 1..rows.size) {
            if (i == rows.size || stmts[i] != stmts[start]) {
                // Values follow the map's iteration order, which matches the column order in the
                // statement because both come from the same map.
                jdbctemplate.jdbcOperations.batchUpdate(stmts[start], rows.subList(start, i).map { it.values.toTypedArray() })
                start = i
            }
        }
    }

    fun createUpsertStatement(row: Map<String, Any>): String {
        val sb = StringBuffer()
        sb.append("INSERT INTO "+tablename+" ")
        sb.append( row.keys.map{column(it)}.joinToString(prefix = "(", postfix=")") )
        sb.append(" VALUES ")
        sb.append(row.entries.map{insertValue(it.key, it.value)}.joinToString(prefix="(", postfix=")"))
        // These columns must match a unique index or constraint on the table, or PostgreSQL
        // rejects the ON CONFLICT clause.
        sb.append(" ON CONFLICT("+indexcol+") DO UPDATE SET ")
        sb.append(row.keys.map{column(it)+"=EXCLUDED."+column(it)}.joinToString())
        return sb.toString()
    }

    // A key as a quoted column name, in lower case as PostgreSQL folds unquoted names
    fun column(key: String) = "\"" + key.lowercase().replace("\"", "\"\"") + "\""

    // EWKT geometry values are stored in SRID 4326, transforming them if needed
    fun insertValue(key: String, value: Any?): String {
        // A null value becomes the text "null" here and so binds as a plain parameter;
        // "SRID=3857;POINT(1 2)" in a column such as "geom" is wrapped in ST_Transform.
        return if (key.contains("geom") && value.toString().startsWith("SRID=")) {
            if (value.toString().startsWith("SRID=4326;")) {
                "ST_GeomFromEWKT(?)"
            } else {
                "ST_Transform(ST_GeomFromEWKT(?), 4326)"
            }
        } else {
            "?"
        }
    }

    companion object {
        val logger = LoggerFactory.getLogger(PostgisConsumer::class.java)
        /**
         * A SafeConstructor builds only standard YAML types such as maps, lists and scalars, not
         * arbitrary classes; this one instance is shared by all calls.
         */
        val yaml = Yaml(SafeConstructor(LoaderOptions()))
    }
}
