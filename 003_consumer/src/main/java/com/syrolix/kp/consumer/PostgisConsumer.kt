package com.syrolix.kp.consumer

import com.syrolix.kp.producer.Operation
import com.syrolix.kp.util.DataMessage
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Service
import org.yaml.snakeyaml.Yaml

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
            msg.source.close()
        }
    }

    fun processRow(msg: DataMessage) {
        val list = yaml.loadAll(msg.source.getDataStream()).toList() as List<Map<String, Any>>

        batchUpdate(list)
    }

    fun batchUpdate(rows: List<Map<String, Any>>) {
        if (rows.isEmpty()) return
        val stmt = createUpsertStatement(rows.first())
        jdbctemplate.batchUpdate(stmt, rows.toTypedArray())
    }

    fun createUpsertStatement(row: Map<String, Any>): String {
        val sb = StringBuffer()
        sb.append("INSERT INTO "+tablename+" ")
        sb.append( row.keys.joinToString(prefix = "(", postfix=")") )
        sb.append(" VALUES ")
        sb.append(row.entries.map{insertValue(it.key, it.value)}.joinToString(prefix="(", postfix=")"))
        sb.append(" ON CONFLICT("+indexcol+") DO UPDATE SET ")
        sb.append(row.keys.map{""+it+"=EXCLUDED."+it}.joinToString())
        return sb.toString()
    }

    // EWKT geometry values are stored in SRID 4326, transforming them if needed
    fun insertValue(key: String, value: Any): String {
        return if (key.contains("geom") && value.toString().startsWith("SRID=")) {
            if (value.toString().startsWith("SRID=4326;")) {
                "ST_GeomFromEWKT(:"+key+")"
            } else {
                "ST_Transform(ST_GeomFromEWKT(:"+key+"), 4326)"
            }
        } else {
            ":"+key
        }
    }

    companion object {
        val logger = LoggerFactory.getLogger(PostgisConsumer::class.java)
        val yaml = Yaml()
    }
}
