/*
 * Three constants that tag each Parca through its tur field.
 */
package com.seltero.ai

enum class Tur { METIN, BOSLUK, SECIM }
