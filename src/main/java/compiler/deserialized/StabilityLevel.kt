/*
 * Lists one stable level and two unstable levels, one tagged FIR and one tagged IR.
 */
package compiler.deserialized

enum class StabilityLevel {
    STABLE, FIR_UNSTABLE, IR_UNSTABLE
}
