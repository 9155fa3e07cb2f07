/*
 * The audio service's modes of play.
 */
package com.ixlerel.dev14581.app648897;

/** How the audio service plays; STREAM is the PLAYER_TYPE extra 0. */
enum PlayerType {
    STREAM
}
