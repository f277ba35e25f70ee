package f4

import java.util.concurrent.atomic.AtomicInteger

/** A counter held in [e]. */
class c_2 {
    val e = AtomicInteger(0)
}
