package com.syrolix.kp.consumer.cassandra

import com.datastax.driver.core.Cluster
import com.datastax.driver.core.Session
import com.datastax.driver.core.ThreadingOptions
import java.util.concurrent.ThreadFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component

/**
 * Session on the configured Cassandra keyspace, made on first use, with the keyspace and the
 * readings tables (/cassandra/schema.cql) created where they are missing.
 */
@Component
class CassandraDataSource {

    @Value("\${cassandra.contact-point}")
    lateinit var contactPoint: String

    @Value("\${cassandra.port}")
    var port: Int = 9042

    @Value("\${cassandra.keyspace}")
    lateinit var keyspace: String

    private val session: Session by lazy {
        // The driver's threads are daemons, so that a finished replay ends the program
        val threading = object : ThreadingOptions() {
            override fun createThreadFactory(clusterName: String, executorName: String): ThreadFactory {
                val factory = super.createThreadFactory(clusterName, executorName)
                return ThreadFactory { factory.newThread(it).apply { isDaemon = true } }
            }
        }
        val cluster = Cluster.builder().addContactPoint(contactPoint).withPort(port).withoutJMXReporting().withThreadingOptions(threading).build()
        val session = cluster.connect()
        session.execute("CREATE KEYSPACE IF NOT EXISTS $keyspace WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}")
        session.execute("USE $keyspace")
        val schema = javaClass.getResource("/cassandra/schema.cql")!!.readText()
        schema.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { session.execute(it) }
        session
    }

    fun connect(): Session = session
}
