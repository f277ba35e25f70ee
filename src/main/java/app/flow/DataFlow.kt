package app.flow

import kotlinx.coroutines.flow.Flow

typealias DataFlow = Flow<Any?>
