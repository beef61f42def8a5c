// Stand-in for the renderer's animation actions, which this module does not hold: only what
// app/utils/TranslationUtils.kt builds.
package app.photo.lib.camera.engine.action

interface AnimationStep

// Runs its steps one after another.
class SequenceAnimation(val steps: List<AnimationStep>) : AnimationStep

// Runs its steps together.
class ParallelAnimation(val steps: List<AnimationStep>) : AnimationStep

// Runs child after delay ms.
class DelayAnimation(val delay: Long, val child: AnimationStep) : AnimationStep
