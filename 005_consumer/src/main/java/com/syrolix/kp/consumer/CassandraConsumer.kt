/*
 * Turns row messages into Cassandra INSERTs. process sends row operations to processRow, which
 * parses every YAML document in the message stream into a column-to-value map. batchUpdate then
 * writes each map to every table in the comma-separated cassandra.tables setting, sending
 * statements in batches of up to batchsize over one session per call. The message source is closed
 * after every message, whatever its operation or outcome.
 */
package com.syrolix.kp.consumer

import com.datastax.driver.core.BatchStatement
import com.datastax.driver.core.Session
import com.datastax.driver.core.SimpleStatement
import com.syrolix.kp.consumer.cassandra.CassandraDataSource
import com.syrolix.kp.producer.Operation
import com.syrolix.kp.util.DataMessage
import com.syrolix.util.EpiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/**
 * Load row updates into the configured Cassandra tables.
 */
@Service
class CassandraConsumer(val cassandra: CassandraDataSource): DataProcessor {

    @Value("\${cassandra.tables:}")
    lateinit var tables: String

    @Value("\${cassandra.batchsize:100}")
    var batchsize: Int = 100

    companion object {
        val log = LoggerFactory.getLogger(CassandraConsumer::class.java)

        val yaml = Yaml(SafeConstructor(LoaderOptions()))
    }

    override fun process(msg: DataMessage) {
        try {
            when (msg.op) {
                Operation.replace_row -> processRow(msg)
                Operation.replace_rowset -> processRow(msg)
                else -> log.info("Skipping non-row operation")
            }
        } finally {
            // Runs even when parsing or a write throws, so skipped and failed messages release
            // their source alike.
            msg.source.close()
        }
    }

    fun processRow(msg: DataMessage) {
        val list = yaml.loadAll(msg.source.getDataStream()).toList()

        // Each YAML document becomes one row; the cast does not check that a document is a
        // mapping.
        batchUpdate( list as List<Map<String, Any>> )
    }

    fun batchUpdate( rows: List<Map<String, Any>>) {
        if ( rows.isEmpty() ) return

        val session = cassandra.connect()
        // Every row is written to each listed table, with a fresh batch started per table.
        for (table in tables.split(",")) {
            val batch = BatchStatement()
            for (row in rows) {
                // Keys as quoted column names, in lower case as CQL folds unquoted names
                val keys = row.keys.joinToString(", ", "(", ")") { "\"" + it.lowercase().replace("\"", "\"\"") + "\"" }
                val values = row.values.map{ serializeValue(it) }.joinToString(", ","(", ")")
                val statement = "INSERT INTO $table $keys VALUES $values;"
                log.debug(statement)
                batch.add(SimpleStatement(statement))
                // With batchsize 100 and 250 rows, batches of 100 and 100 go out here and the last
                // 50 are sent below, once per table.
                if (batch.size() >= batchsize) {
                    session.execute(batch)
                    batch.clear()
                }
            }

            if (batch.size() > 0) {
                session.execute(batch)
            }
        }
    }

    // Single quotes inside CQL string literals are escaped by doubling them
    private fun serializeValue(value: Any?): String {
        // Numbers pass as bare literals, lists become CQL set literals such as {'a', 'b'}, and any
        // other type, null included, throws.
        return when (value) {
            is Number -> value.toString()
            is List<*> -> value.joinToString(", ", "{", "}") {
                "'${it.toString().replace("'", "''")}'"
            }
            is String -> "'${value.replace("'", "''")}'"
            else -> throw EpiException("Could not format value: $value")
        }
    }
}
