package com.syrolix.kp.ingest.wiski

import org.springframework.boot.Banner
import org.springframework.boot.SpringApplication

public fun main(args: Array<String>) {

        val app = SpringApplication(WiskiIngestApplication::class.java)
        app.bannerMode = Banner.Mode.OFF
        app.run(*args)

}
