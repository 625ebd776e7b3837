package model

import java.io.Serializable

/** One entry of the DMA consent lists. */
data class DmaItem(val id: Int, val title: String, val description: String, val services: String = "") : Serializable
