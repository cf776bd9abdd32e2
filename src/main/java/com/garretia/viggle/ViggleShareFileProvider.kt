/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.garretia.viggle

import androidx.core.content.FileProvider

class ViggleShareFileProvider : FileProvider()
