/*
 * Declares interface c_2 and a single object a_2 implementing it.
 */
package ik

interface c_2{
    object a_2: c_2
}
